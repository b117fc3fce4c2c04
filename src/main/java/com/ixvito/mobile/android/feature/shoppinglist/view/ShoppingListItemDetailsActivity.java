/*
 * Shows the details of one shopping list item and lets the user change its quantity, with a
 * presenter holding the screen's logic. onCreate injects the presenter, binds the layout's views,
 * attaches itself as the presenter's view and hands it the item passed in the launching intent.
 * After that the presenter can call the ShoppingListItemDetailsView methods, which set texts, the
 * image and which views are visible. The quantity buttons only read the field and pass the new
 * value back to the presenter. Leaving by back sends a fixed result code to the caller.
 */
package com.ixvito.mobile.android.feature.shoppinglist.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.feature.shoppinglist.di.DaggerShoppingListComponent;
import com.ixvito.mobile.android.feature.shoppinglist.presenter.ShoppingListItemDetailsPresenter;
import com.ixvito.mobile.android.feature.shoppinglist.service.synchroniselist.ShoppingListItem;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

public class ShoppingListItemDetailsActivity extends Activity implements ShoppingListItemDetailsView {

  /**
   * Result code passed to setResult on back, so the launching activity can tell it returned from
   * this screen.
   */
  public static final int KEY_INTENT_RESULT_CODE = 3;

  /**
   * Filled by the Dagger component in onCreate, so it is null until inject(this) has run.
   */
  @Inject
  ShoppingListItemDetailsPresenter mShoppingListItemDetailsPresenter;

  @BindView(R.id.up_action)
  Button backButton;

  @BindView(R.id.preview_img)
  ImageView previewImage;

  @BindView(R.id.item_name)
  TextView itemNameText;

  @BindView(R.id.price_text)
  TextView priceText;

  @BindView(R.id.coupon_clip_image)
  ImageView couponClipImage;

  @BindView(R.id.shopping_list_view)
  RelativeLayout shoppingListView;

  @BindView(R.id.deal_details_view)
  RelativeLayout dealDetailsView;

  @BindView(R.id.btnshopping_list)
  Button shoppingListButon;

  @BindView(R.id.shopping_list_footer_text)
  TextView ShoppingListButtonFooter;

  @BindView(R.id.btn_deal_details)
  Button dealDetailsButton;

  @BindView(R.id.deals_footer_text)
  TextView dealDetailsFooter;

  @BindView(R.id.quantity_layout)
  RelativeLayout quantityLayout;

  @BindView(R.id.decrement_btn)
  Button decrementButton;

  @BindView(R.id.increment_btn)
  Button incrementButton;

  @BindView(R.id.quantity_text)
  EditText quantityText;

  @BindView(R.id.deal_details_text)
  TextView dealDetailsText;

  @BindView(R.id.expiry_date)
  TextView expiryDate;

  @BindView(R.id.coupon_clip_layout)
  RelativeLayout couponClipLayout;

  @BindView(R.id.deal_view)
  LinearLayout dealsLayout;

  /**
   * The order of steps matters: inject before attachView so the presenter exists, and
   * setContentView before ButterKnife.bind so the ids can be found. attachView runs before
   * onFirstLoad so the presenter can use this view while loading. If the intent has no
   * "shoppingListItem" extra, nothing is loaded and the views keep their layout defaults.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DaggerShoppingListComponent.builder()
        .appComponent(((LocalDb)getApplication()).getAppComponent())
        .build().inject(this);
    setContentView(R.layout.fragment_shopping_list_item_details);
    ButterKnife.bind(this);
    mShoppingListItemDetailsPresenter.attachView(this);
    ShoppingListItem shoppingListItem = getIntent().getParcelableExtra("shoppingListItem");
    if (shoppingListItem != null) {
      mShoppingListItemDetailsPresenter.onFirstLoad(shoppingListItem);
    }
  }

  @Override
  public void initTouchListeners() {
    setBackButtonTouchListener();
    setShoppingListButtonTouchListener();
    setDealDetailsButtonTouchListener();
    setIncrementButtonTouchListener();
    setDecrementButtonTouchListener();
  }

  @Override
  public void setCouponItemView() {
    couponClipImage.setVisibility(View.VISIBLE);
    couponClipLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Hides the preview image and both tab sections, so only the name, price and quantity area stay
   * on screen.
   */
  @Override
  public void setItemView() {
    previewImage.setVisibility(View.GONE);
    shoppingListView.setVisibility(View.GONE);
    dealDetailsView.setVisibility(View.GONE);
  }

  /**
   * The placeholder drawable shows until Picasso has loaded the URL into the preview.
   */
  @Override
  public void setImage(String url) {
    Picasso.with(this).load(url).placeholder(R.drawable.img_item_details_no_image).into(previewImage);
  }

  @Override
  public void setQuantity(String quantity) {
    quantityText.setText(quantity);
  }

  @Override
  public void setItemName(String itemName) {
    itemNameText.setText(itemName);
  }

  @Override
  public void setPrice(String price) {
    priceText.setText(price);
  }

  @Override
  public void setDescription(String description) {
    dealDetailsText.setText(description);
  }

  @Override
  public void setValidity(String validity) {
    expiryDate.setText(validity);
  }

  /**
   * Reads the token from string resources so the presenter can get it without touching Android
   * resources itself.
   */
  @Override
  public String getWeeklyAdAccessToken() {
    return getResources().getString(R.string.wishabi_access_token);
  }

  private void setBackButtonTouchListener() {
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
  }

  /**
   * Switches to the deal tab: the shopping footer goes INVISIBLE so it still takes its space,
   * while the quantity controls go GONE and the deal view is shown.
   */
  private void setDealDetailsButtonTouchListener() {
    dealDetailsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dealDetailsFooter.setVisibility(View.VISIBLE);
        ShoppingListButtonFooter.setVisibility(View.INVISIBLE);
        quantityLayout.setVisibility(View.GONE);
        dealsLayout.setVisibility(View.VISIBLE);
      }
    });
  }

  /**
   * Mirror of the deal tab listener, which restores the quantity controls and hides the deal view.
   */
  private void setShoppingListButtonTouchListener() {
    shoppingListButon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ShoppingListButtonFooter.setVisibility(View.VISIBLE);
        dealDetailsFooter.setVisibility(View.INVISIBLE);
        quantityLayout.setVisibility(View.VISIBLE);
        dealsLayout.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Reads the current text rather than a stored count, and leaves the screen unchanged if the text
   * is empty or not a number. For example, "3" sends "4" to the presenter, which decides what is
   * shown next.
   */
  private void setIncrementButtonTouchListener() {
    incrementButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int quantity;
        try {
          quantity = Integer.parseInt(quantityText.getText().toString());
        } catch (NumberFormatException e) {
          return;
        }
        quantity++;
        mShoppingListItemDetailsPresenter.updateQuantity(String.valueOf(quantity));
      }
    });
  }

  /**
   * Stops at 1: "2" sends "1", but "1" sends nothing, so the quantity never drops below one
   * through this button.
   */
  private void setDecrementButtonTouchListener() {
    decrementButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int quantity;
        try {
          quantity = Integer.parseInt(quantityText.getText().toString());
        } catch (NumberFormatException e) {
          return;
        }
        if(quantity > 1) {
          quantity--;
          mShoppingListItemDetailsPresenter.updateQuantity(String.valueOf(quantity));
        }
      }
    });
  }

  /**
   * Tells the presenter the activity is going away so it can release what it holds.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    mShoppingListItemDetailsPresenter.onDestroy();
  }

  /**
   * setResult has to run before super.onBackPressed finishes the activity, or the caller would not
   * get this code.
   */
  @Override
  public void onBackPressed() {
    Intent intent = new Intent();
    setResult(KEY_INTENT_RESULT_CODE, intent);
    super.onBackPressed();
  }
}
